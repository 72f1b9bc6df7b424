DAYS = ["Mon", "Tue", "Wed"]


def forecast(city):
    base = sum(map(ord, city)) % 15 + 5
    return [(day, base + i * 0.5) for i, day in enumerate(DAYS)]
